/*
 * Lists the document view modes and converts each one to and from the lowercase key it is
 * persisted under.
 */
package t3.utils.ad.enums;

public enum ViewType {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW;

    /**
     * Getter for properties string when persisted
     */
    public String toPropertiesString(){
        switch (this){
            case TREE_VIEW:{
                return "tree_view";
            }
            case TABLE_VIEW:{
                return "table_view";
            }
            case JSON_VIEW:{
                return "json_view";
            }
            default:{
                return "tree_view";
            }
        }
    }


    /**
     * Mapper from string to {@link ViewType}
     */
    public static ViewType fromPropertiesString(String type){
        // Unknown keys fall back to TREE_VIEW, so a stale or mistyped value still yields a view. A
        // null argument throws NullPointerException, because a Java switch on a String calls
        // hashCode.
        switch(type){
            case "tree_view":{
                return TREE_VIEW;
            }
            case "table_view":{
                return TABLE_VIEW;
            }
            case "json_view":{
                return JSON_VIEW;
            }
            default:{
                return TREE_VIEW;
            }
        }
    }
}
