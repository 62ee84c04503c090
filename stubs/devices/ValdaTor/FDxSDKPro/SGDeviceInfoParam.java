// Stand-in for the ValdaTor FDx SDK Pro's device information structure: only the fields the
// ValdaTor module reads. With no device attached nothing ever fills it.
package ValdaTor.FDxSDKPro;

public class SGDeviceInfoParam {
	public int imageWidth;
	public int imageHeight;
	public int imageDPI;
}
