package com.android.youilauncher;

import android.content.ContentValues;

public abstract class BaseTapestryInfo {
    
    public static class DropPos {
        private float mX = 0;
        private float mY = 0;
        private int mQuadrant = -1;
        private int mTapestryId;
        
        public float getX() {
            return mX;
        }
        public void setX(float x) {
            this.mX = x;
        }
        public float getY() {
            return mY;
        }
        public void setY(float y) {
            this.mY = y;
        }
        public int getQuadrant() {
            return mQuadrant;
        }
        public void setQuadrant(int quadrant) {
            this.mQuadrant = quadrant;
        }
        
        public int getTapestryId() {
            return mTapestryId;
        }

        public void setTapestryId(int tapestryId) {
            this.mTapestryId = tapestryId;
        }
    }
    
    protected DropPos mDropPos = null;
    
    public void setDropPos(DropPos dropPos) {
        mDropPos = dropPos;
    }
    
    public DropPos getDropPos() {
        return mDropPos;
    }

    /**
     * Returns the type for this item.
     */
    public abstract int getItemType();

    /**
     * Write the fields of this item to the DB
     */
    abstract void onAddToDatabase(ContentValues values);

    /**
     * Write the fields of this item to the DB
     */
    abstract void onUpdateInDatabase(ContentValues values);

    /**
     * Returns the id for this item
     */
    abstract long getID();
    
    abstract void unbind();
}
