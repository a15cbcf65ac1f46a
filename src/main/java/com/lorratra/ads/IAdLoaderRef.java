package com.lorratra.ads;

/**
 * Single-method handle that callers keep in order to call dispose().
 */
public interface IAdLoaderRef  {
    void dispose();
}
