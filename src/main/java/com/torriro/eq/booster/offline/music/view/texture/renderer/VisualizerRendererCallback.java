package com.torriro.eq.booster.offline.music.view.texture.renderer;

import android.content.Context;

import com.torriro.eq.booster.offline.music.view.texture.surface.TextureSurfaceRenderer;

/**
 * Told when the TextureView's surface is ready; it answers with setScene, the renderer that draws
 * each frame.
 */
public abstract class VisualizerRendererCallback {
    private TextureSurfaceRenderer scene;

    public abstract void onSurfaceReady(Context context, int width, int height);

    public void setScene(TextureSurfaceRenderer scene) {
        this.scene = scene;
    }

    public TextureSurfaceRenderer getScene() {
        return scene;
    }
}
