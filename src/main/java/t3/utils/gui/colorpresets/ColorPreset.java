/*
 * A fixed palette of named colors, each implementing ColorOption with one RGB for the light theme
 * and one for the dark theme, picked at call time through ThemeManager.DarkModeCheck. toMap stores
 * a constant by name only, and getMatchingPresetForColor maps a concrete RGB back to a constant by
 * comparing it against the current theme's values. Icons come from IconRegistry2 through a
 * supplier on each constant.
 */
package t3.utils.gui.colorpresets;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeManager;

public enum ColorPreset implements ColorOption {

	NONE    ("None",      new RGB( 36,  36,  36),  new RGB(223, 223, 223), 
				()-> {return IconRegistry2.getIcon(IconKey.ColorNone);}),
	RED     ("Red",       new RGB(211,  47,  39),  new RGB(235, 109, 109),
				()-> {return IconRegistry2.getIcon(IconKey.ColorRed);}),
	BROWN   ("Brown",     new RGB(173,  90,  28),  new RGB(199, 127, 87),
				()-> {return IconRegistry2.getIcon(IconKey.ColorBrown);}),
	GREEN   ("Green",     new RGB(  1, 131,  14),  new RGB(85, 170, 64),
				()-> {return IconRegistry2.getIcon(IconKey.ColorGreen);}),
	TURQUOISE("Turquoise",new RGB(  0, 127,  95),  new RGB(39, 199, 158),
				()-> {return IconRegistry2.getIcon(IconKey.ColorTurquoise);}),
	BLUE    ("Blue",      new RGB( 67,  97, 238),  new RGB(78, 150, 216),
				()-> {return IconRegistry2.getIcon(IconKey.ColorBlue);}),
	VIOLET  ("Violet",    new RGB( 94,  84, 142),  new RGB(163, 132, 229),
				()-> {return IconRegistry2.getIcon(IconKey.ColorViolet);}),
	PURPLE  ("Purple",    new RGB(177,  49, 205),  new RGB(228, 108, 255),
				()-> {return IconRegistry2.getIcon(IconKey.ColorPurple);}),
	PINK    ("Pink",      new RGB(204,  16, 177),  new RGB(242,  85, 179),
				()-> {return IconRegistry2.getIcon(IconKey.ColorPink);}),
	GREY    ("Grey",      new RGB(153, 153, 153),  new RGB(170, 170, 170),
				()-> {return IconRegistry2.getIcon(IconKey.ColorGrey);});

		
	//**********************************************************************************************

		private String    description;
		private RGB       lightModeRGB;
		private RGB       darkModeRGB;
		/**
		 * The Supplier is raw, so getIcon must cast its result; each lambda calls IconRegistry2
		 * only when getIcon runs, not when the constants are created.
		 */
		private Supplier  iconSupplier;
		
	//**********************************************************************************************
	
		ColorPreset(String description, RGB lightModeRgb, RGB darkModeRgb, Supplier iconSupplier) {
			this.description  = description;
			this.lightModeRGB = lightModeRgb;
			this.darkModeRGB  = darkModeRgb;
			this.iconSupplier = iconSupplier;
		}

	//**********************************************************************************************
		
		@Override
		public RGB getRGB() {
			// The theme is checked on every call, so one preset yields different RGBs before and
			// after a theme switch.
			return ThemeManager.DarkModeCheck.isDarkMode() ? darkModeRGB : lightModeRGB;
		}
		
		@Override
		public String getDescription() {
			return description;
		}
		
		@Override
		public Image getIcon() {
			return (Image) iconSupplier.get();
		}
		
		@Override
		public boolean isPreset() {
			return true;
		}

		@Override
		public Map toMap() {
			Map<String,String> map = new HashMap<>();
			// This stores name(), the constant identifier such as RED, not the description Red.
			map.put("preset", name());
			return map;
		}
		
	//**********************************************************************************************
		
		public static ColorPreset getMatchingPresetForColor(RGB rgb) {
			for (ColorPreset preset : ColorPreset.values()) {
				// The comparison uses the current theme's RGB. In light mode RGB(211,47,39)
				// returns RED, but in dark mode the same value matches no preset and the method
				// returns null.
				if (preset.getRGB().equals(rgb)) {
					return preset;
				}
			}
			return null;
		}
}
