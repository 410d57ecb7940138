/*
 * Integer codes for AppBrain colour and design variants, numbered 0 to 13 in declaration order.
 * They are static but not final, so they are not compile-time constants and cannot be used as
 * switch case labels.
 */
package com.privatra.appbrain;

public class AppbrainConst {
	public static int APPBRAIN_COLOR_DARK_WITH_BLUE_BUTTON = 0;
	public static int APPBRAIN_COLOR_LIGHT_WITH_BLUE_BUTTON = 1;
	public static int APPBRAIN_COLOR_LIGHT_DESIGN = 2;
	public static int APPBRAIN_COLOR_DARK_WITH_BLUE_BUTTON_2 = 3;
	public static int APPBRAIN_COLOR_BLUE_WITH_ORANGE_BUTTON = 4;
	public static int APPBRAIN_COLOR_WHITE_WITH_GREEN_BUTTON = 5;
	public static int APPBRAIN_COLOR_CANDY_COLORED_DESIGN = 6;
	public static int APPBRAIN_COLOR_SAHARA_COLORED_DESIGN = 7;
	public static int APPBRAIN_COLOR_RED_COLORED_DESIGN = 8;
	public static int APPBRAIN_COLOR_GREEN_COLORED_DESIGN = 9;
	public static int APPBRAIN_COLOR_BLUE_COLORED_DESIGN = 10;
	public static int APPBRAIN_COLOR_PURPLE_COLORED_DESIGN = 11;
	public static int APPBRAIN_COLOR_LIGHT_GREY_DESIGN = 12;
	public static int APPBRAIN_COLOR_LIGHT_BLACK_AND_WHITE_DESIGN = 13;	
}
