/*
 * Pairs a work location id with a source marker, both starting as empty strings.
 */
package com.galsavik.lbs.mhere.pojos;

public class AssignedWorkLocation {
    public String workLocationId = "";
    public String systemOrManager = "";
}
