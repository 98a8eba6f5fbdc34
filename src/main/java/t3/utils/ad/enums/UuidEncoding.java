/*
 * Names the UUID byte encodings and gives each one three display forms: a long label, a short
 * label and a type tag. RAW shows as "LUUID" in both short forms.
 */
package t3.utils.ad.enums;

import org.pmw.tinylog.Logger;

/**
 * Types of UUID data encodings
 */
public enum UuidEncoding {
    CSUUID,//Legacy C# & .Net UUID Encoding
    JUUID,//Legacy Java UUID Encoding
    PYUUID,//Legacy Python UUID Encoding
    RAW;//Raw UUID data without encoding

    @Override
    public String toString(){
        // Long descriptive label. The default branch only logs a warning and returns an empty
        // string.
        switch(this){
            case CSUUID:{
                return "Legacy .NET/C# Encoding";
            }
            case JUUID:{
                return "Legacy Java Encoding";
            }
            case PYUUID:{
                return "Legacy Python Encoding";
            }
            case RAW:{
                return "No Encoding / Raw Data";
            }
            default:{
                Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
                return "";
            }
        }
    }

    /**
     * Short label. The default branch logs a warning and falls back to the RAW label, "LUUID".
     */
    public String toShortString(){
        switch(this){
            case CSUUID:{
                return ".NET UUID";
            }
            case JUUID:{
                return "Java UUID";
            }
            case PYUUID:{
                return "Python UUID";
            }
            case RAW:{
                return "LUUID";
            }
            default:{
                Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
                return "LUUID";
            }
        }
    }

    /**
     * Type tag that matches the constant name for the three legacy encodings, e.g. JUUID gives
     * "JUUID", while RAW gives "LUUID". The default branch again falls back to "LUUID".
     */
    public String toShortTypeString(){
        switch(this){
            case CSUUID:{
                return "CSUUID";
            }
            case JUUID:{
                return "JUUID";
            }
            case PYUUID:{
                return "PYUUID";
            }
            case RAW:{
                return "LUUID";
            }
            default:{
                Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
                return "LUUID";
            }
        }
    }
}
