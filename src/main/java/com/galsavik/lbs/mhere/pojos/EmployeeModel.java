/*
 * A plain record for one employee entry, with a selection flag that starts false; the other fields
 * start null.
 */
package com.galsavik.lbs.mhere.pojos;

public class EmployeeModel {

    public String perNrId;
    public String employeeName;
    public String mobileNumber;
    public String emailId;
    public String imageUrl;
    public boolean isSelected = false;
}
