// Stand-in for a GPUImage filter (renderer, not rebuilt).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
