package one.widebox.foggyland.tapestry5;

/**
 * Symbol names for OSS settings. Their defaults are contributed in FoggylandModule.
 */
public interface FoggylandSymbols {
    //folder of linux server
    String OSS_ROOT_FOLDER = "foggyland.oss.root-folder";
    //date format
    String OSS_BUCKET_FORMAT = "foggyland.oss.bucket-format";
}
