// Stand-in for the Umeng update SDK (an update server): the description of a newer version; the stand-in never has one.
package com.umeng.update;

public class UpdateResponse {
}
