package app.video.compress;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The decoder's output: an external-OES texture with its SurfaceTexture and Surface, drawn with
 * an EffectMode into the GL context current on the constructing thread (an InputSurface's).
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "    vCoord = aPosition * 0.5 + 0.5;\n" +
            "}\n";

    /**
     * uMode is the EffectMode code. 2 stacks two copies, 4 tiles four, 16 zooms in by uScale, 1
     * mirrors the left half, 8 inverts the colours, 32 turns them grey, 64 splits red and blue by
     * uScale percent, 128 flashes toward white; any other code draws the frame plain.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform float uMode;\n" +
            "uniform float uScale;\n" +
            "vec4 texel(vec2 p) {\n" +
            "    return texture2D(sTexture, (uTexMatrix * vec4(p, 0.0, 1.0)).xy);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 p = vCoord;\n" +
            "    if (uMode == 2.0) p.y = fract(p.y * 2.0);\n" +
            "    else if (uMode == 4.0) p = fract(p * 2.0);\n" +
            "    else if (uMode == 16.0) p = (p - 0.5) / uScale + 0.5;\n" +
            "    else if (uMode == 1.0) p.x = 0.5 - abs(p.x - 0.5);\n" +
            "    vec4 c = texel(p);\n" +
            "    if (uMode == 8.0) c.rgb = 1.0 - c.rgb;\n" +
            "    else if (uMode == 32.0) c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));\n" +
            "    else if (uMode == 64.0) { c.r = texel(p + vec2(uScale * 0.01, 0.0)).r; c.b = texel(p - vec2(uScale * 0.01, 0.0)).b; }\n" +
            "    else if (uMode == 128.0) c.rgb = mix(c.rgb, vec3(1.0), 0.6);\n" +
            "    gl_FragColor = c;\n" +
            "}\n";

    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    private int program;
    private FloatBuffer vertices;
    private final float[] texMatrix = new float[16];
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public OutputSurface() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(QUAD).position(0);

        // With no looper on this thread, frame-available callbacks arrive on the main looper.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits up to 2.5 seconds for the decoder's next frame, then latches it into the texture.
     */
    public void awaitFrame() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + 2500;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }

    public void drawFrame(EffectMode effect) {
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uMode"), effect.getMode());
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uScale"), effect.getScale());
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
    }
}
