/*
 * Loads a binary map asset into parallel arrays of point coordinates. readData reads the whole
 * file, first walks the layer records only to count elements and size the arrays, then walks them
 * again to fill them. Each y is flipped against the map height and shifted so that every layer
 * stacks above the previous layer's largest y.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

public class MapData {
    /**
     * Decodes four little-endian bytes, so 01 02 00 00 yields 513.
     */
    public static int getInt32(byte[] b, int startId) {
        return (b[startId]&0xFF) + ((b[startId+1]&0xFF)<<8) + ((b[startId+2]&0xFF)<<16) + ((b[startId+3]&0xFF)<<24);        
    }
    public static int getInt16(byte[] b, int startId) {
        return (b[startId]&0xFF) + ((b[startId+1]&0xFF)<<8);
    }
    
    public int mCount;
    public int[] mDataX;
    public int[] mDataY;       
    public int mMapW;
    public int mMapH;
    public int mTotalHeight;
    
    public MapData() {       
    }
    
    public void readData(Context c, String fileName) {
        AssetManager am = c.getAssets();
        try {
            InputStream is = am.open(fileName);
            int len = is.available();
            byte[]b = new byte[len];            
            is.read(b);
            is.close();
            int layercount = getInt32(b, 0x14);
            //统计数目
            mCount = 0;
            // Layer records start at byte 84. Each record holds a 4-byte count, that many 8-byte
            // x/y pairs and 16 trailing bytes, so a two-element layer spans 36 bytes.
            int offset = 84;
            for(int i=0;i<layercount;++i) {
                int elecount = getInt32(b, offset);
                offset += 4;
                mCount += elecount;
                offset += elecount*8 + 16;
            }
            mDataX = new int[mCount];
            mDataY = new int[mCount];
            mMapW = getInt32(b, 0x4) * 16;
            mMapH = getInt32(b, 0x8) * 16;
            int id = 0;
            int startH = 0;
            offset = 84;
            for(int i=0;i<layercount;++i) {
                int maxH = 0;
                int elecount = getInt32(b, offset);
                offset += 4;
                for(int j=0;j<elecount;++j) {                    
                    int sx = getInt32(b, offset);
                    int sy = mMapH - getInt32(b, offset+4);
                    offset += 8;
                    //坐标压缩
                    mDataX[id] = sx*15/16 + 48; 
                    mDataY[id] = sy + startH;
                    if(mDataY[id]>maxH) {
                        maxH = mDataY[id];
                    }
                    id++;
                }
                // An empty layer leaves maxH at 0, so the next layer restarts at height 0.
                startH = maxH;
                offset += 16;
            }
            mTotalHeight = startH;
        } catch(Exception e) {                    
        }        
    }
}
