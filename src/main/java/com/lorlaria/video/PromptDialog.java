/*
 * Builds a full-screen, translucent, modal prompt whose message and buttons depend on an integer
 * prompt type. The constructor does all the layout at once. It adds a gradient backdrop, a centred
 * rounded panel, a message text, and a button bar below the message, scaling every size from the
 * measured screen width through scaleToPx. Buttons get fixed ids and the caller's click listener,
 * and DialogClickListener uses those ids to pick the action. Any exception during construction is
 * swallowed, leaving whatever was built up to that point.
 */
package com.lorlaria.video;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaria.video.util2.AdInitializer;

public final class PromptDialog
  extends Dialog
{
  private static int themeStyle = android.R.style.Theme_Translucent_NoTitleBar;
  
  /**
   * RoundRectShape takes an x/y radius pair for each corner, so it needs eight values. This larger
   * set rounds the panel; the smaller set below rounds the buttons.
   */
  private static float[] cornerRadii = new float[] { 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F };
  
  static float[] smallCornerRadii = { 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F };
  /**
   * The constructor replaces this with the measured width. If the size lookup throws, the width
   * becomes 0, and then scaleToPx and the text sizes also yield 0.
   */
  private float screenWidth = 480.0F;
  /**
   * Colours for the backdrop's radial gradient: translucent black inside, opaque black outside.
   */
  private final int[] gradientColors = { Color.parseColor("#88000000"), Color.BLACK };
  private RelativeLayout contentPanel;
  /**
   * Package-visible so DialogButton can colour its focused and normal backgrounds.
   */
  static int accentColor = Color.parseColor("#d29104");
  private final int textColor = Color.parseColor("#646472");
  private String message = "";
  private String rewardMessage;
  static int borderColor = Color.parseColor("#bbbbbb");
  public static final int lightTextColor = Color.parseColor("#ECECEC");
  /**
   * Read by DialogClickListener to choose the action for the 3006 button.
   */
  public int promptType;
  private View.OnClickListener clickListener;
  private Context context;
  
  public PromptDialog(Context context, int promptType, String message , String rewardMessage , View.OnClickListener clickListener)
  {
    super(context, themeStyle);
    int w = 0;
    int h = 0;
    try
    {
      this.context = context;
      this.clickListener = clickListener;
      this.message = message;
      this.rewardMessage = rewardMessage;
      this.promptType = promptType;
      // Width and height come from AdInitializer. If that fails, both stay 0 and the layout goes
      // on regardless.
      AdInitializer screenSize = AdInitializer.getInstance(this.context);
      try
      {
        w = screenSize.getWidth();
        h = screenSize.getHeight();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
      this.screenWidth = w;
      RelativeLayout rootLayout = new RelativeLayout(this.context);
      int landscape = 0;
      // The landscape flag only moves the gradient centre and changes the gap between buttons. The
      // panel width uses its own orientation check below.
      if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        landscape = 1;
      }
      // The gradient backdrop is set only above Jelly Bean. On older versions the root layout has
      // no background.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
      {
        ShapeDrawable background = new ShapeDrawable();
        RadialGradient gradient;
        if (landscape == 0) {
          // Both gradient stops sit at 0.5, so the colour switches sharply at half the radius.
          // With w = 1080 the radius is 945, and the translucent disc spans about 472 px around
          // the centre. The landscape branch swaps the two centre coordinates.
          gradient = new RadialGradient(w / 2, h / 2, w * 7 / 8, this.gradientColors, new float[] { 0.5F, 0.5F }, Shader.TileMode.CLAMP);
        } else {
          gradient=new RadialGradient(h / 2, w / 2, w * 7 / 8, this.gradientColors, new float[] { 0.5F, 0.5F }, Shader.TileMode.CLAMP);
        }
        background.getPaint().setShader(gradient);
        try{
	        rootLayout.setBackground(background);
        } catch (Exception e) {
        	rootLayout.setBackgroundDrawable(background);
        }
      }
      setContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      int panelWidth;
      // The panel is 80% of the width in portrait and 60% of the height otherwise. A 1080 by 1920
      // portrait screen gives 864 px.
      if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        panelWidth = (int)(0.8D * w);
      } else {
        panelWidth = (int)(0.6D * h);
      }
      this.contentPanel = new RelativeLayout(this.context);
      RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(panelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
      contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      try
      {
        // One design unit, used for the border rim. At width 1080 it is 2 px: 2.25 truncated.
        int scaledPx = scaleToPx(1.0F);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
          ShapeDrawable faceDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          faceDrawable.getPaint().setColor(Color.parseColor("#EEEEEE"));
          ShapeDrawable borderDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          borderDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
          borderDrawable.setPadding(scaledPx, scaledPx, scaledPx, scaledPx);
          ShapeDrawable shadowDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
          shadowDrawable.getPaint().setColor(Color.parseColor("#60000000"));
          shadowDrawable.setPadding(0, 0, 0, scaleToPx(2.0F));
          // The layers stack shadow, white border, then face. In a LayerDrawable each layer's
          // padding insets the layers after it. So the border shows as a 1-unit rim, and the
          // shadow as a 2-unit strip along the bottom.
          LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shadowDrawable, borderDrawable, faceDrawable });
          if(contentPanel!=null)
          {
        	try
            {
            	// Up to API 15 only the flat face drawable is used. If the layered background
            	// throws, the flat one is tried instead.
            	if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                {
            		contentPanel.setBackgroundDrawable(faceDrawable);
              }
            	else
            	{
            		contentPanel.setBackground(layerDrawable);
            	}
            }
            catch(Throwable e)
            {
            	try
            	{
            		contentPanel.setBackgroundDrawable(faceDrawable);
            	}
            	catch(Exception e1)
                {}
            }
          }
        }
      }
      catch (Exception e) {}
      rootLayout.addView(this.contentPanel, contentLayoutParams);
      TextView messageText = new TextView(this.context);
      // Id 3007 is the anchor the button bar is placed below.
      messageText.setId(3007);
      // The text size in sp is a 32nd of the screen width, using integer division: 1080 gives 33.
      messageText.setTextSize(w / 32);
      messageText.setTextColor(this.textColor);
      messageText.setEms(11);
      messageText.setLineSpacing(0.0F, 1.5F);
      // Types 1 and 9 use the caller's message, and 6 and 10 the reward message, each with a
      // built-in default when null. The other listed types have fixed texts. Any unlisted type
      // leaves the text empty.
      switch (promptType)
      {
      case 2: 
        messageText.setText("当前网络异常！不能正常播放！");
        break;
      case 3: 
        messageText.setText("当前网络在非WiFi状态下，播放有流量损耗");
        break;
      case 1: 
        if (this.message != null) {
          messageText.setText(this.message);
        } else {
          messageText.setText("退出将无法获取奖励，确定要退出吗？");
        }
        break;
      case 9: 
        if (this.message != null) {
          messageText.setText(this.message);
        } else {
          messageText.setText("未下载将无法获得奖励，确定要退出吗？");
        }
        break;
      case 6: 
      case 10: 
        if (this.rewardMessage != null) {
          messageText.setText(this.rewardMessage);
        } else {
          messageText.setText("恭喜您获得奖励！");
        }
        break;
      case 7: 
        messageText.setText("请将手机时间调整为正确的时间！");
        break;
      case 4: 
        messageText.setText("今天已无可播放视频！请明天再试。");
        break;
      case 5: 
        messageText.setText("暂时无可播放视频！请稍后再试。");
        break;
      case 8: 
        messageText.setText("设备无法获取广告。播放失败！");
      }
      messageText.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      messageParams.topMargin = scaleToPx(30.0F);
      messageParams.leftMargin = scaleToPx(20.0F);
      messageParams.rightMargin = scaleToPx(20.0F);
      messageParams.bottomMargin = scaleToPx(20.0F);
      this.contentPanel.addView(messageText, messageParams);
      int barPadding = scaleToPx(4.0F);
      LinearLayout buttonBar = new LinearLayout(this.context);
      buttonBar.setId(3);
      buttonBar.setPadding(barPadding, barPadding, barPadding, barPadding);
      int buttonPadding = scaleToPx(20.0F);
      int buttonHeight = scaleToPx(40.0F);
      // Buttons share the message's text size and are 40 design units tall.
      int buttonTextSize = w / 32;
      DialogButton exitButton;
      // Types 1, 3, 6, 9 and 10 get an exit button plus a second button. Types 2, 4, 5, 7 and 8
      // get a single OK button. Any other type leaves the bar empty.
      if ((promptType == 1) || (promptType == 3) || (promptType == 6) || (promptType==9) || (promptType==10)) {
          exitButton = new DialogButton(this, this.context);
          exitButton.setId(3004);
          exitButton.setTextSize(buttonTextSize);
          exitButton.setPadding(buttonPadding, 0, buttonPadding, 0);
          exitButton.setText("退出");
          exitButton.setMaxLines(1);
          exitButton.setTextColor(lightTextColor);
          // For types 6 and 10 the exit button takes first focus; otherwise the second button
          // does. So exactly one of the two starts focused.
          if((promptType==6)||(promptType==10))
        	  exitButton.applyStyle(true);
          else
        	  exitButton.applyStyle(false);
          if (this.clickListener != null) {
            exitButton.setOnClickListener(this.clickListener);
          }
          DialogButton continueButton = new DialogButton(this, this.context);
          // The second button's id tells DialogClickListener what to do: 3005 for type 1, 3008 for
          // type 9, 3009 for type 6, and 3006 for types 3 and 10.
          if(promptType==1)
        	  continueButton.setId(3005);
          else if(promptType==9)
        	  continueButton.setId(3008);
          else if(promptType==6)
        	  continueButton.setId(3009);
          else
        	  continueButton.setId(3006);
          // Types 6 and 10 label the second button replay; the others label it continue.
          if((promptType==6)||(promptType==10))
        	  continueButton.setText("重播");
          else
        	  continueButton.setText("继续");
          continueButton.setTextSize(buttonTextSize);
          continueButton.setTextColor(lightTextColor);
          continueButton.setPadding(buttonPadding, 0, buttonPadding, 0);
          continueButton.setMaxLines(1);
          if((promptType==6)||(promptType==10))
        	  continueButton.applyStyle(false);
          else
        	  continueButton.applyStyle(true);
          if (this.clickListener != null) {
            continueButton.setOnClickListener(this.clickListener);
          }
          LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
          // The gap between the two buttons is 20 design units in portrait and 40 in landscape.
          if (landscape == 0) {
            exitParams.rightMargin = scaleToPx(20.0F);
          } else {
            exitParams.rightMargin = scaleToPx(40.0F);
          }
          exitButton.setLayoutParams(exitParams);
          buttonBar.addView(exitButton);
          LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
          continueButton.setLayoutParams(continueParams);
          buttonBar.addView(continueButton);
      }
      else if ((promptType == 2) || (promptType == 4) || (promptType == 5) || (promptType == 7) || (promptType == 8))
      {
        // The OK button has id 3003 and always takes first focus. Unlike the two-button case, it
        // gets no explicit padding or line limit.
        DialogButton okButton = new DialogButton(this, this.context);
        okButton.setId(3003);
        okButton.setTextSize(buttonTextSize);
        okButton.setText("确定");
        okButton.setTextColor(lightTextColor);
        okButton.applyStyle(true);
        if (this.clickListener != null) {
          okButton.setOnClickListener(this.clickListener);
        }
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        okButton.setLayoutParams(okParams);
        buttonBar.addView(okButton);
      }
      // The bar is centred and anchored below the message through id 3007, which is why the
      // message needed an id.
      RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      buttonBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      buttonBarParams.addRule(RelativeLayout.BELOW, 3007);
      buttonBarParams.topMargin = scaleToPx(10.0F);
      buttonBar.setLayoutParams(buttonBarParams);
      this.contentPanel.setPadding(0, 0, 0, scaleToPx(14.0F));
      this.contentPanel.addView(buttonBar);
      // Not cancelable, so the back key and outside touches do not close it. Closing is left to
      // the button handlers.
      setCancelable(false);
    }
    catch (Exception e) {}
  }
  
  // Scales a size laid out for a 480-unit-wide design to the measured width.
  final int scaleToPx(float size)
  {
    // Example: with screenWidth 1080, size 40 gives 1080 × 40 / 480 = 90 px. The result is
    // truncated toward zero.
    return (int)(this.screenWidth * size * 0.0020833334F);
  }
}
