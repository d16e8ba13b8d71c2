// Stand-in for GPUImage's filter base class (renderer, not rebuilt).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
