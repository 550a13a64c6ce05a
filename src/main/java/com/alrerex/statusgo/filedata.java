/*
 * Wraps one status file name; the constructor sets only filename.
 */
package com.alrerex.statusgo;

public class filedata {
    String filename;
    int no;
    String filepath;
    public filedata(String filename)
    {
        this.filename=filename;
    }

}
