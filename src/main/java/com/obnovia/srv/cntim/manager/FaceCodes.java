/*
 * Replaces face codes embedded in text, such as f012, with bracketed face names looked up by index
 * in a fixed table, and leaves all other text unchanged.
 */
package com.obnovia.srv.cntim.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceCodes {

	/**
	 * Holds exactly 100 entries, so codes f000 to f099 resolve, and each name's array position is
	 * its code number.
	 */
	public static String[] FACE_NAMES = {
			"[微笑]", "[伤心]", "[美女]", "[发呆]", "[墨镜]", "[哭]", "[害羞]", "[闭嘴]", "[睡]", "[快哭了]", "[囧]", "[怒]", "[调皮]", "[龇牙]", "[惊讶]",
			"[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[快乐]", "[好奇]", "[傲蛮]", "[饿]", "[累]", "[恐]", "[汗]", "[高兴]", "[闲]",
			"[努力]", "[骂]", "[疑问]", "[秘密]", "[晕]", "[发疯]", "[哀]", "[鬼]", "[打击]", "[bye]", "[擦汗]", "[抠]", "[鼓掌]", "[出糗]",
			"[恶搞]", "[左哼哼]", "[右哼哼]", "[打哈欠]", "[鄙视]", "[委屈]", "[难过]", "[坏]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[水果]", "[酒]",
			"[篮球]", "[乒乓]", "[咖啡]", "[吃饭]", "[猪头]", "[鲜花]", "[枯萎]", "[唇]", "[爱心]", "[心碎]", "[生日]", "[电]", "[炸弹]", "[小刀]",
			"[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[抱抱]", "[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]", "[拳头]",
			"[差劲]", "[爱您]", "[NO]", "[OK]", "[爱情]", "[飞吻]", "[发抖]", "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]", "[激动]"
	};

	/**
	 * Matches f000–f099 or f100–f107 with no anchors, so in "f0123" only "f012" is replaced and
	 * the trailing "3" stays.
	 */
	public static String FACE_CODE_PATTERN = "f0[0-9]{2}|f10[0-7]";

	public static String decodeFaces(String paramString) throws Exception{
		Pattern r = Pattern.compile(FACE_CODE_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher m = r.matcher(paramString);
		StringBuffer sb = new StringBuffer();
		boolean result = m.find();
		while (result){
			StringBuffer faceCodeBuffer = new StringBuffer(m.group());
			// 去掉第一个 f 字符
			String faceCode = faceCodeBuffer.substring(1);
			// Parsing cannot fail because every match is three digits; "012" becomes 12, which
			// gives "[调皮]".
			int faceIndex = Integer.parseInt(faceCode);
			// Codes f100 to f107 fall past the 100 names and are written back exactly as matched.
			String faceName = faceIndex < FACE_NAMES.length ? FACE_NAMES[faceIndex] : m.group();
			m.appendReplacement(sb, faceName);
			result = m.find();
		}
		
		m.appendTail(sb);
		return sb.toString();
	}

}
