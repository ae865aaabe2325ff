/*
 * Turns one render task into a rendered page object.
 */
package com.lorvatix.mobile.pdfreader.render;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;

public interface PageRenderer {
    CFCAPDFPage render(RenderTask task);
}
