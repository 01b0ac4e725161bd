/*
 * Holds four parallel pairs of arrays, one pair per page of the emoticon panel. Entry i of a
 * page's drawable array is the picture for code i of the matching String array, so each pair must
 * keep the same length and order. The pages hold 24, 24, 24 and 17 entries, which is also the
 * number of cells each page's grid shows.
 */
package com.caltaren.activity;

/**
 * 表情面板四页的图片与代码，与 util/Emotion 的顺序一致，每页 24、24、24、17 个
 */
public class EmotionResources {

	/**
	 * Drawables for the first page, indexed in step with emoNames1.
	 */
	public static int[] emoImages1 = {
			R.drawable.e100, R.drawable.e101, R.drawable.e102, R.drawable.e103, R.drawable.e104, R.drawable.e105, R.drawable.e106, R.drawable.e107,
			R.drawable.e108, R.drawable.e109, R.drawable.e110, R.drawable.e111, R.drawable.e112, R.drawable.e113, R.drawable.e114, R.drawable.e115,
			R.drawable.e116, R.drawable.e117, R.drawable.e118, R.drawable.e119, R.drawable.e120, R.drawable.e121, R.drawable.e122, R.drawable.e123
	};
	/**
	 * Index 0 is the code that a tap on the first cell of the first page writes into the message
	 * box, where it is shown as its picture.
	 */
	public static String[] emoNames1 = {
			"/::)", "/::~", "/::B", "/::|", "/:8-)", "/::<", "/::$", "/::X",
			"/::Z", "/::'(", "/::-|", "/::@", "/::P", "/::D", "/::O", "/::(",
			"/::+", "/:--b", "/::Q", "/::T", "/:,@P", "/:,@-D", "/::d", "/:,@o"
	};

	public static int[] emoImages2 = {
			R.drawable.e124, R.drawable.e125, R.drawable.e126, R.drawable.e127, R.drawable.e128, R.drawable.e129, R.drawable.e130, R.drawable.e131,
			R.drawable.e132, R.drawable.e133, R.drawable.e134, R.drawable.e135, R.drawable.e136, R.drawable.e137, R.drawable.e138, R.drawable.e139,
			R.drawable.e140, R.drawable.e141, R.drawable.e142, R.drawable.e143, R.drawable.e144, R.drawable.e145, R.drawable.e146, R.drawable.e147
	};
	public static String[] emoNames2 = {
			"/::g", "/:|-)", "/::!", "/::L", "/::>", "/::,@", "/:,@f", "/::-S",
			"/:?", "/:,@x", "/:,@@", "/::8", "/:,@!", "/:!!!", "/:xx", "/:bye",
			"/:wipe", "/:dig", "/:handclap", "/:&-(", "/:B-)", "/:<@", "/:@>", "/::-O"
	};

	/**
	 * Third page's drawables; an index here must point at the picture for the code at the same
	 * index of emoNames3.
	 */
	public static int[] emoImages3 = {
			R.drawable.e148, R.drawable.e149, R.drawable.e150, R.drawable.e151, R.drawable.e152, R.drawable.e153, R.drawable.e154, R.drawable.e155,
			R.drawable.e156, R.drawable.e157, R.drawable.e158, R.drawable.e159, R.drawable.e160, R.drawable.e161, R.drawable.e162, R.drawable.e164,
			R.drawable.e165, R.drawable.e166, R.drawable.e167, R.drawable.e168, R.drawable.e169, R.drawable.e170, R.drawable.e171, R.drawable.e172
	};
	public static String[] emoNames3 = {
			"/:>-|", "/:P-(", "/::'|", "/:X-)", "/::*", "/:@x", "/:8*", "/:pd",
			"/:<W>", "/:beer", "/:basketb", "/:oo", "/:coffee", "/:eat", "/:pig", "/:rose",
			"/:fade", "/:showlove", "/:heart", "/:break", "/:cake", "/:li", "/:bome", "/:kn"
	};

	/**
	 * The last page holds only 17 pictures, so its code array must also stop at 17.
	 */
	public static int[] emoImages4 = {
			R.drawable.e173, R.drawable.e174, R.drawable.e175, R.drawable.e176, R.drawable.e177, R.drawable.e178, R.drawable.e179, R.drawable.e180,
			R.drawable.e181, R.drawable.e182, R.drawable.e183, R.drawable.e184, R.drawable.e185, R.drawable.e186, R.drawable.e187, R.drawable.e188,
			R.drawable.e189
	};
	/**
	 * The final code, index 16, is what a tap on the last cell of page four appends to the message
	 * box.
	 */
	public static String[] emoNames4 = {
			"/:footb", "/:ladybug", "/:shit", "/:moon", "/:sun", "/:gift", "/:hug", "/:strong",
			"/:week", "/:share", "/:v", "/:@)", "/:bad", "/:lvu", "/:no", "/:ok",
			"/:love"
	};
}
