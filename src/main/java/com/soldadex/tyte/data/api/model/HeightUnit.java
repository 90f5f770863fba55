/*
 * Units in which a user's height can be given, kept in UserData.heightUnit.
 */
package com.soldadex.tyte.data.api.model;

public enum HeightUnit {
    CENTIMETER,
    FEETINCHES
}
