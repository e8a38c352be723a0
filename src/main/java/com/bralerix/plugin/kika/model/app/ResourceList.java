/*
 * Gson model for the JSON object that wraps the resourceList array.
 */
package com.bralerix.plugin.kika.model.app;

import java.util.List;

public class ResourceList {
    public List<Item> resourceList;
}
