package io;

/**
 * The style sheet written into the head of each NOTE page.
 */
public class CSS {
	/**
	 * Public and not final, so any class can replace the style before pages are written.
	 */
	public static String css = "\nbody { font-family: Arial, Helvetica, sans-serif; font-size: 13px; margin: 20px; }"
		+ "\nh1 { font-size: 18px; color: #333333; }"
		+ "\nh2, h3 { font-size: 15px; color: #333333; }"
		+ "\npre, code { font-family: Courier, monospace; background-color: #F4F4F4; }"
		+ "\ntable { border-collapse: collapse; }"
		+ "\ntd { padding: 2px 8px; vertical-align: top; }";
}
