package app.editor;

/** Holds a name and two further strings; the second constructor argument is checked but not kept. */
public final class TripleHolder {
  public final String name;
  public final String value;
  public final String hint;

  public TripleHolder(String name, String second, String value, String hint) {
    name.getClass();
    second.getClass();
    value.getClass();
    hint.getClass();

    this.name = name;
    this.value = value;
    this.hint = hint;
  }
}
