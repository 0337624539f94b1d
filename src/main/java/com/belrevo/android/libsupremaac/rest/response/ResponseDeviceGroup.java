/*
 * Describes one device group by name, id, parent group id and children ids; childrenIds is a
 * single string and, unlike the other fields, has no getter.
 */
package com.belrevo.android.libsupremaac.rest.response;

public class ResponseDeviceGroup {
    public String name;
    public String id;
    public String parentDeviceGroupId;
    public String childrenIds;

    public ResponseDeviceGroup(String name, String id, String parentDeviceGroupId, String childrenIds) {
        this.name = name;
        this.id = id;
        this.parentDeviceGroupId = parentDeviceGroupId;
        this.childrenIds = childrenIds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentDeviceGroupId() {
        return parentDeviceGroupId;
    }
}
