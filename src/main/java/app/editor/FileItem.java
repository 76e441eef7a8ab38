package app.editor;

/** An example entry: its name and its Persian and English titles; the second constructor argument is checked but not kept. */
public final class FileItem {
  public final String name;
  public final String titleFa;
  public final String titleEn;

  public FileItem(String name, String second, String titleFa, String titleEn) {
    name.getClass();
    second.getClass();
    titleFa.getClass();
    titleEn.getClass();

    this.name = name;
    this.titleFa = titleFa;
    this.titleEn = titleEn;
  }
}
