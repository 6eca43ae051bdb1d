/*
 * Lists three rendering modes: surface texture, graphic buffer and bitmap.
 */
package com.opera.bream;

public enum RenderMode {
    RENDER_VIA_SURFACE_TEXTURE,
    RENDER_VIA_GRAPHIC_BUFFER,
    RENDER_VIA_BITMAP
}
