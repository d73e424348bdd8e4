// Stand-in for the Baidu Map SDK (not served by any registry): a place label clicked on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}
