package com.lorlaria.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaria.video.util2.AdInitializer;

public final class PromptDialog
  extends Dialog
{
  private static int themeStyle = android.R.style.Theme_Translucent_NoTitleBar;
  
  private static float[] cornerRadii = new float[] { 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F };
  
  static float[] smallCornerRadii = { 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F };
  private float designWidth = 480.0F;
  private final int[] gradientColors = { Color.parseColor("#88000000"), -16777216 };
  private RelativeLayout contentPanel;
  static int accentColor = Color.parseColor("#d29104");
  private final int textColor = Color.parseColor("#646472");
  private String message = "";
  private String rewardMessage;
  static int borderColor = Color.parseColor("#bbbbbb");
  public static final int lightTextColor = Color.parseColor("#ECECEC");
  public int promptType;
  private View.OnClickListener clickListener;
  private Context context;
  
  public PromptDialog(Context paramContext, int paramInt, String paramMessage , String paramRewardMessage , View.OnClickListener paramClickListener)
  {
    super(paramContext, themeStyle);
    int w = 0;
    int h = 0;
    try
    {
      this.context = paramContext;
      this.clickListener = paramClickListener;
      this.message = paramMessage;
      this.rewardMessage = paramRewardMessage;
      this.promptType = paramInt;
      AdInitializer localAdHelper = AdInitializer.getInstance(this.context);
      try
      {
        String s1 = Integer.toString(localAdHelper.getWidth());
        w = Integer.parseInt(s1);
        String s2 = Integer.toString(localAdHelper.getHeight());
        h = Integer.parseInt(s2);
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
      this.designWidth = w;
      RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
      int i = 0;
      if (this.context.getResources().getConfiguration().orientation == 2) {
        i = 1;
      }
      if (Build.VERSION.SDK_INT > 16)
      {
        ShapeDrawable localShapeDrawable = new ShapeDrawable();
        RadialGradient localRadialGradient;
        if (i == 0) {
          localRadialGradient = new RadialGradient(w / 2, h / 2, w * 7 / 8, this.gradientColors, new float[] { 0.5F, 0.5F }, Shader.TileMode.CLAMP);
        } else {
          localRadialGradient=new RadialGradient(h / 2, w / 2, w * 7 / 8, this.gradientColors, new float[] { 0.5F, 0.5F }, Shader.TileMode.CLAMP);
        }
        localShapeDrawable.getPaint().setShader(localRadialGradient);
        try{
	        localRelativeLayout.setBackground(localShapeDrawable);
        } catch (Exception e) {
        	localRelativeLayout.setBackgroundDrawable(localShapeDrawable);
        }
      }
      setContentView(localRelativeLayout, new RelativeLayout.LayoutParams(-1, -1));
      int j;
      if (this.context.getResources().getConfiguration().orientation == 1) {
        j = (int)(0.8D * w);
      } else {
        j = (int)(0.6D * h);
      }
      this.contentPanel = new RelativeLayout(this.context);
      RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(j, -2);
      contentLayoutParams.addRule(13, -1);
      try
      {
        int scaledPx = scaleToPx(1.0F);
        if (Build.VERSION.SDK_INT >= 14)
        {
          ShapeDrawable localShapeDrawable1 = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          localShapeDrawable1.getPaint().setColor(Color.parseColor("#EEEEEE"));
          ShapeDrawable localShapeDrawable2 = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          localShapeDrawable2.getPaint().setColor(Color.parseColor("#FFFFFF"));
          localShapeDrawable2.setPadding(scaledPx, scaledPx, scaledPx, scaledPx);
          ShapeDrawable localShapeDrawable3 = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          localShapeDrawable3.getPaint().setColor(Color.parseColor("#60000000"));
          localShapeDrawable3.setPadding(0, 0, 0, scaleToPx(2.0F));
          LayerDrawable mLayerDrawable = new LayerDrawable(new Drawable[] { localShapeDrawable3, localShapeDrawable2, localShapeDrawable1 });
          if(contentPanel!=null)
          {
        	try
            {
            	if(Build.VERSION.SDK_INT<=15)
                {
            		contentPanel.setBackgroundDrawable(localShapeDrawable1);
              }
            	else
            	{
            		contentPanel.setBackground(mLayerDrawable);
            	}
            }
            catch(Throwable e)
            {
            	try
            	{
            		contentPanel.setBackgroundDrawable(localShapeDrawable1);
            	}
            	catch(Exception e1)
                {}
            }
          }
        }
      }
      catch (Exception localException) {}
      localRelativeLayout.addView(this.contentPanel, contentLayoutParams);
      TextView localTextView = new TextView(this.context);
      localTextView.setId(3007);
      localTextView.setTextSize((float)(w / 32));
      localTextView.setTextColor(this.textColor);
      localTextView.setEms(11);
      localTextView.setLineSpacing(0.0F, 1.5F);
      switch (paramInt)
      {
      case 2: 
        localTextView.setText("当前网络异常！不能正常播放！");
        break;
      case 3: 
        localTextView.setText("当前网络在非WiFi状态下，播放有流量损耗");
        break;
      case 1: 
        if (this.message != null) {
          localTextView.setText(this.message);
        } else {
          localTextView.setText("退出将无法获取奖励，确定要退出吗？");
        }
        break;
      case 9: 
        if (this.message != null) {
          localTextView.setText(this.message);
        } else {
          localTextView.setText("未下载将无法获得奖励，确定要退出吗？");
        }
        break;
      case 6: 
      case 10: 
        if (this.rewardMessage != null) {
          localTextView.setText(this.rewardMessage);
        } else {
          localTextView.setText("恭喜您获得奖励！");
        }
        break;
      case 7: 
        localTextView.setText("请将手机时间调整为正确的时间！");
        break;
      case 4: 
        localTextView.setText("今天已无可播放视频！请明天再试。");
        break;
      case 5: 
        localTextView.setText("暂时无可播放视频！请稍后再试。");
        break;
      case 8: 
        localTextView.setText("设备无法获取广告。播放失败！");
      }
      localTextView.setGravity(17);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
      localLayoutParams.topMargin = scaleToPx(30.0F);
      localLayoutParams.leftMargin = scaleToPx(20.0F);
      localLayoutParams.rightMargin = scaleToPx(20.0F);
      localLayoutParams.bottomMargin = scaleToPx(20.0F);
      this.contentPanel.addView(localTextView, localLayoutParams);
      int m = scaleToPx(4.0F);
      LinearLayout localLinearLayout = new LinearLayout(this.context);
      localLinearLayout.setId(3);
      localLinearLayout.setPadding(m, m, m, m);
      int i1 = scaleToPx(20.0F);
      int n = scaleToPx(40.0F);
      int i2 = w / 32;
      DialogButton localTextButton3;
      if ((paramInt == 1) || (paramInt == 3) || (paramInt == 6) || (paramInt==9) || (paramInt==10)) {
          localTextButton3 = new DialogButton(this, this.context);
          localTextButton3.setId(3004);
          localTextButton3.setTextSize(i2);
          localTextButton3.setPadding(i1, 0, i1, 0);
          localTextButton3.setText("退出");
          localTextButton3.setMaxLines(1);
          localTextButton3.setTextColor(lightTextColor);
          if((paramInt==6)||(paramInt==10))
        	  localTextButton3.applyStyle(true);
          else
        	  localTextButton3.applyStyle(false);
          if (this.clickListener != null) {
            localTextButton3.setOnClickListener(this.clickListener);
          }
          DialogButton localTextButton4 = new DialogButton(this, this.context);
          if(paramInt==1)
        	  localTextButton4.setId(3005);
          else if(paramInt==9)
        	  localTextButton4.setId(3008);
          else if(paramInt==6)
        	  localTextButton4.setId(3009);
          else
        	  localTextButton4.setId(3006);
          if((paramInt==6)||(paramInt==10))
        	  localTextButton4.setText("重播");
          else
        	  localTextButton4.setText("继续");
          localTextButton4.setTextSize(i2);
          localTextButton4.setTextColor(lightTextColor);
          localTextButton4.setPadding(i1, 0, i1, 0);
          localTextButton4.setMaxLines(1);
          if((paramInt==6)||(paramInt==10))
        	  localTextButton4.applyStyle(false);
          else
        	  localTextButton4.applyStyle(true);
          if (this.clickListener != null) {
            localTextButton4.setOnClickListener(this.clickListener);
          }
          LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, n);
          if (i == 0) {
            localLayoutParams4.rightMargin = scaleToPx(20.0F);
          } else {
            localLayoutParams4.rightMargin = scaleToPx(40.0F);
          }
          localTextButton3.setLayoutParams(localLayoutParams4);
          localLinearLayout.addView(localTextButton3);
          LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(-2, n);
          localTextButton4.setLayoutParams(localLayoutParams5);
          localLinearLayout.addView(localTextButton4);
      }
      else if ((paramInt == 2) || (paramInt == 4) || (paramInt == 5) || (paramInt == 7) || (paramInt == 8))
      {
        DialogButton localTextButton1 = new DialogButton(this, this.context);
        localTextButton1.setId(3003);
        localTextButton1.setTextSize(i2);
        localTextButton1.setText("确定");
        localTextButton1.setTextColor(lightTextColor);
        localTextButton1.applyStyle(true);
        if (this.clickListener != null) {
          localTextButton1.setOnClickListener(this.clickListener);
        }
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, n);
        localTextButton1.setLayoutParams(localLayoutParams1);
        localLinearLayout.addView(localTextButton1);
      }
      RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
      localLayoutParams2.addRule(14, -1);
      localLayoutParams2.addRule(3, 3007);
      localLayoutParams2.topMargin = scaleToPx(10.0F);
      localLinearLayout.setLayoutParams(localLayoutParams2);
      this.contentPanel.setPadding(0, 0, 0, scaleToPx(14.0F));
      this.contentPanel.addView(localLinearLayout);
      setCancelable(false);
    }
    catch (Exception localException) {}
  }
  
  // Scales a size laid out for a 480-unit-wide design to the measured width.
  final int scaleToPx(float paramFloat)
  {
    return (int)(this.designWidth * paramFloat * 0.0020833334F);
  }
}
