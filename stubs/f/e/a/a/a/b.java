// Stand-in for the one-sentence speech recognition SDK (not served by a registry): where the audio comes from.
package f.e.a.a.a;

public enum b {
    QCloudSourceTypeData
}
