// Stand-in for the Taobao BLE indoor locator: a location fix. The app reads none of its members.
package com.taobao.mteam.blelocater.service;

public class LocationData {
}
