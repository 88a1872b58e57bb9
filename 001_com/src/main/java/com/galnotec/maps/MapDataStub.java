/*
 * Declares an empty public class in the maps package, with no members.
 */
package com.galnotec.maps;

public class MapDataStub {

}
