package app.eldanex.gui;

import dbtool.utils.export.CopyMode;

class ExportRequest
{
    private final String name;
    private final CopyMode format;
    private final boolean flagSet;
    final AppWindow appWindow;

    /**
     * Define a request with a name, an export format and a flag.
     * @param name Name.
     * @param format Export format.
     * @param flagSet Flag value.
     */
    public ExportRequest(AppWindow appWindow, String name, CopyMode format, boolean flagSet)
    {
        this.appWindow = appWindow;
        this.name = name;
        this.format = format;
        this.flagSet = flagSet;
    }

    public boolean isFlagSet()
    {
        return flagSet;
    }

    public CopyMode getFormat()
    {
        return format;
    }

    public String getName()
    {
        return name;
    }
}
