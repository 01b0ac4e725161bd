/*
 * Turns a string into a SpannableString in which each pattern match that Emotion knows is covered
 * by a scaled image span. getExpressionString compiles the pattern case-insensitive and starts
 * dealExpression at offset 0. dealExpression then applies one span and recurses from the end of
 * that match.
 */
package com.caltaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	
	/*
	 * 对spanableString 进行正则判断，如果符合要求，则以表情图片代替
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start, int emotion_width)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// The matcher always rescans from 0, so matches before start, which an earlier call
			// already handled, are skipped here.
			if (matcher.start() < start) {
				continue;
			}

			Emotion em = new Emotion();
			int resId = em.getImgId(key);//通过上面匹配得到的字符串来生成图片资源id

			// Matches with no known image get no span, and the loop moves on to the next match.
			if (resId != 0) {
				Bitmap mBitmap = BitmapFactory.decodeResource(
						context.getResources(), resId);
				// The image is scaled to a square emotion_width pixels on each side.
				mBitmap = Bitmap.createScaledBitmap(mBitmap, emotion_width, emotion_width, true);//利用Bitmap对象创建出新的bitmap对象，以实现表情的缩放
				ImageSpan imageSpan = new ImageSpan(mBitmap);// 用一个ImageSpan来包装bitmap
				int end = matcher.start() + key.length();// 计算该图片名字的长度，也就是要替换的字符串的长度
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 将该图片替换字符串中规定的位置中
				
				if (end < spannableString.length()) {// 如果整个字符串还未验证完，则继续。。。
					// For example, "hi/::)x" gets a span over 2..6 and then recurses with start 6,
					// because 6 < 7.
					dealExpression(context, spannableString, patten, end, emotion_width);
				}
				// Stops this loop because the recursive call has already handled everything after
				// end.
				break;
			}
		}
	}

	public static SpannableString getExpressionString(Context context,
			String str, String zhengze, int emotion_width) {
		System.out.println("进来的内容 = "+str);
		
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);// 通过传入的正则表达式来生成一个pattern
		try {
			dealExpression(context, spannableString, sinaPatten, 0, emotion_width);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

}
