/*
 * Makes the stand-in art of src/main/res/drawable that was blank, alike or the same as its neighbours: each one solid
 * shape in a colour that tells it from the others beside it.
 *   PNG  where a button shows by its image alone (the shape carries its word, in DejaVu Sans Condensed Bold from the
 *        machine's fonts), or where the code decodes or casts it as a bitmap (CustomPopView, RouteMainFragment)
 *   XML  a <shape> where the code only shows it and no word is needed
 * The words are English: the machine has no CJK font.
 *
 * Run from the project root: java src/main/assets-src/MakeArt.java
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class MakeArt {

	static final File DIR = new File("src/main/res/drawable");

	static final String GREEN = "#2E8B57", DARK_GREEN = "#1B5E20", ORANGE = "#D35400", DARK_ORANGE = "#8D3A00",
			BLUE = "#1E88E5", INDIGO = "#3949AB", TEAL = "#00897B", PURPLE = "#8E44AD", RED = "#C0392B",
			BROWN = "#6D4C41", SLATE = "#455A64", PINK = "#D81B60", GREY = "#BDBDBD", DIM = "#757575",
			LIGHT = "#CCCCCC", DARK = "#333333", WHITE = "#FFFFFF";

	public static void main(String[] args) throws Exception {
		// the guide map's pop-up buttons (CustomPopView decodes them), 48 px discs
		disc("btn_guide_loaction", BLUE, "Locate");
		disc("btn_guide_loaction_lastplay", INDIGO, "Last");
		disc("btn_guide_fixmap", TEAL, "Fix");
		disc("guide_autoplay_play", GREEN, "Auto");
		disc("guide_autoplay_pause", SLATE, "Off");
		disc("set_guide_autoplay_play", GREEN, "Play");
		disc("set_guide_autoplay_pause", ORANGE, "Pause");
		disc("guide_more", PURPLE, "More");
		disc("guide_more_close", RED, "Close");
		disc("guide_play_history", BROWN, "Played");
		disc("guide_route", BLUE, "Route");
		disc("guide_spot_list", TEAL, "Spots");
		disc("guide_truevoice_down", PINK, "Voice");
		disc("guide_toilet", INDIGO, "WC");
		disc("guide_foot", GREEN, "Foot");
		disc("guide_foot_close", RED, "Close");
		disc("guide_foot_stop", ORANGE, "Stop");
		disc("guide_foot_start", GREEN, "Start");
		disc("guide_foot_view", BLUE, "View");
		disc("guide_foot_history", INDIGO, "List");
		disc("guide_foot_camera", PURPLE, "Photo");
		disc("guide_show_foot", TEAL, "Show");
		disc("guide_hide_foot", SLATE, "Hide");
		// players: a story's replay (FootMapActivity), a story's audio, the recorder, the floating player
		disc("re_play", GREEN, "Play");
		disc("re_pause", ORANGE, "Pause");
		disc("re_play_normal_bc_image", DARK_GREEN, "Play");
		disc("re_pause_normal_bc_image", DARK_ORANGE, "Pause");
		disc("re_last", BLUE, "Prev");
		disc("re_next", INDIGO, "Next");
		png("re_last_disable", 48, 48, true, GREY, "Prev", DIM);
		png("re_next_disable", 48, 48, true, GREY, "Next", DIM);
		disc("play_over", GREEN, "Play");
		disc("pause_over", ORANGE, "Pause");
		// the route product's home (RouteMainFragment casts them to BitmapDrawable)
		png("youji", 96, 64, false, GREEN, "Notes", WHITE);
		png("offlinedownload", 96, 64, false, BLUE, "Download", WHITE);
		png("audiolist", 96, 64, false, TEAL, "Audio", WHITE);
		png("autotour", 96, 64, false, PURPLE, "Tour", WHITE);
		png("simulator", 96, 64, false, INDIGO, "Simulate", WHITE);
		png("qaalone", 96, 64, false, BROWN, "Q&A", WHITE);
		// toolbar buttons, on a white or a green bar
		// the back button's word is cut out of it, so the bar shows through: some screens tint the whole button orange
		// (SRC_ATOP)
		png("abc_ic_ab_back_mtrl_am_alpha", 48, 24, true, DARK, "Back", null);
		pill("abc_ic_clear_mtrl_alpha", RED, "Cancel");
		pill("setting_orange", ORANGE, "Set");
		pill("stop_notify", RED, "Stop");
		// menu actions: a toolbar shows their icon at most 32 dp wide, so their words are short
		menu("abc_ic_search_api_mtrl_alpha", BLUE, "Find");
		menu("btn_search_cancel", RED, "Clear");
		menu("btn_total_download_delete", RED, "Del");
		menu("btn_selectall", TEAL, "All");
		menu("btn_confirm", GREEN, "OK");
		menu("btnok", GREEN, "OK");
		menu("menu_download", BLUE, "Get");
		menu("menu_map", TEAL, "Map");
		menu("menu_route_con_day", PURPLE, "Month");
		pill("btn_close", RED, "Close");
		// a web page's bottom bar (WebViewActivity), enabled and not
		pill("btn_webview_back", BLUE, "Back");
		pill("btn_webview_forward", TEAL, "Next");
		pill("btn_webview_refresh", PURPLE, "Reload");
		png("btn_webview_back_disable", pillWidth("Back"), 24, true, GREY, "Back", DIM);
		png("btn_webview_forward_disable", pillWidth("Next"), 24, true, GREY, "Next", DIM);
		png("btn_webview_refresh_disable", pillWidth("Reload"), 24, true, GREY, "Reload", DIM);
		// a download's pause button (DownloadingFragment), a saved route's delete, a picture grid's add
		png("btn_total_downloading_continue", 64, 48, true, GREEN, "Resume", WHITE);
		png("btn_total_downloading_stop", 64, 48, true, ORANGE, "Pause", WHITE);
		disc("ic_route_delete", RED, "Delete");
		png("additem", 64, 64, false, LIGHT, "Add", DARK);
		// the buttons of a story's entries (foot_list_item, showfootlistitemv2) and the guide map's navigation
		disc("img_exchange_prev", BLUE, "Up");
		disc("img_exchange_next", INDIGO, "Down");
		disc("img_rotate", TEAL, "Rotate");
		disc("img_add_foot", GREEN, "Spot");
		disc("img_add_note", PURPLE, "Note");
		disc("img_add_photo", BLUE, "Photo");
		disc("img_add_record", PINK, "Voice");
		disc("btn_share", TEAL, "Share");
		disc("btn_thirdparty_navi", BLUE, "Navi");
		// shown only: kinds in the search list, kinds of a detail's contents, a spot's rating, the "new" mark
		shape("ic_search_attractions", "oval", ORANGE, 24, 24);
		shape("ic_search_city", "rectangle", BLUE, 24, 24);
		shape("ic_search_scenic", "rectangle", GREEN, 24, 24);
		shape("ic_search_extension", "oval", PURPLE, 24, 24);
		shape("ic_con_info", "rectangle", BLUE, 24, 24);
		shape("ic_con_photo", "rectangle", PURPLE, 24, 24);
		shape("bt_contents_nav2", "rectangle", TEAL, 24, 24);
		for (int stars = 1; stars <= 5; stars++) {
			shape("a" + stars, "rectangle", ORANGE, 16 * stars, 16);
		}
		shape("ic_new_dot", "oval", RED, 10, 10);
		// the marks of the chosen continent (NewDestinationFragment) and of the image map's title (CenterToolbar), in
		// another colour than the text beside them
		shape("home_ic_arrow", "oval", ORANGE, 20, 20);
		shape("ic_action_toobar_arrow", "oval", SLATE, 24, 24);
	}

	static void disc(String name, String color, String word) throws Exception {
		png(name, 48, 48, true, color, word, WHITE);
	}

	static void menu(String name, String color, String word) throws Exception {
		png(name, 32, 24, true, color, word, WHITE);
	}

	static void pill(String name, String color, String word) throws Exception {
		png(name, pillWidth(word), 24, true, color, word, WHITE);
	}

	static int pillWidth(String word) {
		return word.length() > 6 ? 80 : word.length() > 4 ? 64 : 48;
	}

	/** one shape (round: an oval, else a square) filling w x h, with its word centred in it (ink null: cut out) */
	static void png(String name, int w, int h, boolean round, String color, String word, String ink) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.decode(color));
		if (round) {
			g.fillRoundRect(0, 0, w, h, Math.min(w, h), Math.min(w, h));
		} else {
			g.fillRect(0, 0, w, h);
		}
		// the largest size at which the word fits the shape's inner part
		int size = 14;
		FontMetrics fm;
		do {
			g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, size--));
			fm = g.getFontMetrics();
		} while (size > 6 && (fm.stringWidth(word) > w * (round ? 0.84 : 0.9) || fm.getAscent() > h * 0.6));
		if (ink == null) {
			g.setComposite(AlphaComposite.DstOut);
			g.setColor(Color.BLACK);
		} else {
			g.setColor(Color.decode(ink));
		}
		g.drawString(word, (w - fm.stringWidth(word)) / 2f, (h + fm.getAscent() - fm.getDescent()) / 2f);
		g.dispose();
		new File(DIR, name + ".xml").delete();
		ImageIO.write(image, "png", new File(DIR, name + ".png"));
	}

	static void shape(String name, String kind, String color, int w, int h) throws Exception {
		new File(DIR, name + ".png").delete();
		Files.write(new File(DIR, name + ".xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\" android:shape=\"" + kind + "\">\n"
				+ "    <solid android:color=\"" + color + "\" />\n"
				+ "    <size android:width=\"" + w + "dp\" android:height=\"" + h + "dp\" />\n"
				+ "</shape>\n").getBytes(StandardCharsets.UTF_8));
	}
}
