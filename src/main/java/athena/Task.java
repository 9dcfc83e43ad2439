package athena;

/** A piece of upload work. */
public abstract class Task {
    public abstract Object upload();

    public abstract String getKey();
}
