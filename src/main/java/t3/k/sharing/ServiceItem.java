package t3.k.sharing;

import t3.team.ItemType;

/**
 * Service item.
 */
public class ServiceItem extends ShareItem {

    // Constructor
    
    public ServiceItem(ComparisonSorter e) {
        super(e);
    }

    // Getters
    
    public String getServiceUrl() {
        // Raw service URL as held in the item's data.
        return data.serviceUrl;
    }

    public String getServiceLabel() {
        return data.serviceLabel;
    }

    public ItemType getServiceType() {
        // The service type is stored as an ItemType.
        return data.serviceType;
    }
}
