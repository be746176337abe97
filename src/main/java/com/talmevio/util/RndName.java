package com.talmevio.util;

import java.util.Random;

/**
 * Random nickname of an adjective and a noun, e.g. "快乐的小猫" (10 of the dialog's 12 length units).
 */
public class RndName {
	private static final String[] ADJ = {"快乐的", "安静的", "勇敢的", "聪明的", "害羞的", "淘气的", "可爱的", "机智的",
			"潇洒的", "飞翔的", "沉默的", "热情的", "迷糊的", "温柔的", "酷酷的", "调皮的"};
	private static final String[] NOUN = {"小猫", "大熊", "兔子", "熊猫", "狐狸", "海豚", "企鹅", "老虎",
			"松鼠", "燕子", "考拉", "小狗", "鲸鱼", "猴子", "骆驼", "刺猬"};
	private static final Random sRandom = new Random();

	public static String getName() {
		return ADJ[sRandom.nextInt(ADJ.length)] + NOUN[sRandom.nextInt(NOUN.length)];
	}
}
