/*
 * Upper-case extensions without dots; FileUtils upper-cases each file's extension before lookup,
 * so matching ignores case.
 */
package app.files;

public interface FileExtensions {

    String[] IMAGE_EXTENSIONS = {"JPG", "JPEG", "GIF"};
    String[] AUDIO_EXTENSIONS = {"MP3", "WAV", "WMA"};
    String[] VIDEO_EXTENSIONS = {"MP4", "MOV", "WMV", "AVI", "FLV", "3GP", "MPG", "MPEG", "MKV"};
    String[] DOCUMENT_EXTENSIONS = {"PDF", "EPUB", "TXT", "DOC", "DOCX", "PPT", "PPTX", "XLS",
            "XLSX", "CSV", "PAGES", "NUMBERS", "KEY", "PSD", "AI"};
}
