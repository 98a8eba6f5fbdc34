/*
 * Holds one Colorable together with its chosen ColorOption; the Colorable is fixed at construction
 * while setPreset replaces the option.
 */
package t3.utils.gui.colorpresets;

class ColorItem {
	private final Colorable    info;
	private ColorOption preset;

	public ColorItem(Colorable info, ColorOption preset) {
		this.info   = info;
		this.preset = preset;
	}

	public Colorable getInfo() {
		return info;
	}

	public ColorOption getPreset() {
		return preset;
	}

	public void setPreset(ColorOption preset) {
		this.preset = preset;
	}
	

}
