/*
 * Pairs a case id with where it sits, keeping both a world location and its string key. A placed
 * case can be built from the key alone and resolve its location on first request.
 */
package com.zenvetix.cases;

import org.bukkit.Location;

public class PlacedCase {
    private final String caseId;
    private final String rawLocationKey;
    private Location location;

    public PlacedCase(String caseId, Location location) {
        this.caseId = caseId;
        this.location = location;
        this.rawLocationKey = CaseManager.locationToString(location);
    }

    /**
     * Takes the key as given instead of deriving it, so the location passed here may be null.
     */
    public PlacedCase(String caseId, String rawLocationKey, Location location) {
        this.caseId = caseId;
        this.rawLocationKey = rawLocationKey;
        this.location = location;
    }

    public String getCaseId() { return caseId; }
    public String getRawLocationKey() { return rawLocationKey; }
    public Location getLocation() {
        // Resolves the location on first access and caches it. If the conversion yields null, the
        // field stays null and the next call tries again.
        if (location == null && rawLocationKey != null) {
            location = CaseManager.stringToLocation(rawLocationKey);
        }
        return location;
    }
}
