/*
 * Holds one flag per row. ADBaseAniAdapter.deleteCell sets it once a row has shrunk, and getView
 * reads it.
 */
package com.zaltavo.base;

/**
 * Base of the row holders that ADBaseAniAdapter finds in a row's tag. A row that a delete
 * animation has collapsed is marked so that it is inflated anew instead of reused.
 */
public class ADAniViewHolder {
    public boolean mNeedInflate;
}
