/*
 * setVideoPath must be called after construction; the player prepares asynchronously, then starts
 * itself and loops once ready. The renderer runs on the GL thread. onSurfaceCreated builds the
 * shader program and the external texture and gives the player a Surface on it. onFrameAvailable
 * flags each decoded frame, and onDrawFrame latches it and draws a full-view quad. The prepared
 * flag guards the pause and resume hooks, and onDestroy releases the player for good.
 */
package com.midevex.slowmotionvideomaker.home;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a video behind the home screen: the MediaPlayer decodes into a SurfaceTexture bound to an
 * external OES texture, and the renderer draws that texture over the whole view.
 */
public class VideoGLSurfaceView extends GLSurfaceView {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set only once preparation completes; before that, pause and start are skipped, since
     * MediaPlayer rejects them in its earlier states.
     */
    private boolean prepared;

    public VideoGLSurfaceView(Context context) {
        super(context);
        // Must come before setRenderer, because the shaders here are written for OpenGL ES 2.0.
        setEGLContextClientVersion(2);
        setRenderer(new VideoRenderer());
    }

    public void setVideoPath(String path) throws IOException {
        mediaPlayer.setDataSource(getContext(), Uri.parse(path));
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying is called only after the prepared check, so an unprepared player is never
        // queried.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Not a GLSurfaceView callback, so the owner must call it. Clearing prepared first keeps
     * onPause and onResume away from the released player.
     */
    public void onDestroy() {
        prepared = false;
        mediaPlayer.release();
    }

    private class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        private static final String VERTEX_SHADER =
                "uniform mat4 uTexMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = aPosition;\n"
                        + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                        + "}\n";
        // x, y, u, v of a strip that covers the whole view
        private final float[] quad = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};
        /**
         * Texture-coordinate transform taken from the SurfaceTexture; it stays identity until the
         * first frame is latched.
         */
        private final float[] texMatrix = new float[16];
        private FloatBuffer vertices;
        private SurfaceTexture surfaceTexture;
        /**
         * Set on the thread that delivers frames and cleared on the GL thread, so both sides lock
         * on the renderer.
         */
        private boolean frameAvailable;
        private int program, textureId, positionHandle, texCoordHandle, texMatrixHandle;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Four bytes per float, in native order, the form GL reads client arrays in.
            vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertices.put(quad).position(0);
            Matrix.setIdentityM(texMatrix, 0);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (this) {
                if (frameAvailable) {
                    // updateTexImage must run on the thread that owns the GL context, which is why
                    // the frame is latched here and not in onFrameAvailable.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    frameAvailable = false;
                }
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            vertices.position(0);
            // A 16-byte stride is one x, y, u, v row; reading from position 0 gives x, y, and from
            // position 2 gives u, v, out of the same buffer.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
            vertices.position(2);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
            // Four vertices as a strip make two triangles that cover the whole clip space.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture texture) {
            frameAvailable = true;
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
