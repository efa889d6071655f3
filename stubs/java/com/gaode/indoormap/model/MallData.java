// Stand-in for the Gaode indoor map SDK: the mall whose indoor data is asked for (PID = the app's mall id, and its name).
package com.gaode.indoormap.model;

public class MallData {
    private String pid;
    private String name;

    public MallData(String pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    public String getPID() {
        return pid;
    }
}
