/*
 * Adapts Kotlin function interfaces to three behaviours picked by kind and the object held in
 * target. The no-argument invoke treats target as a MainActivity and hides its loading view. The
 * two-argument invoke does one of two things. With kind 1 it forwards a file error to a wrapped
 * error handler and aborts with FileSystemException when the handler answers TERMINATE. With any
 * other kind it searches a character sequence for the next delimiter character.
 */
package app.editor;

import android.view.View;

import ir.cymevia.app.MainActivity;

import java.io.File;
import java.io.IOException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.FileSystemException;
import kotlin.io.OnErrorAction;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/*
 * Callback bridge; {@code kind} selects which body runs and {@code target} holds what it works on.
 */
public final class CallbackAdapter implements Function0, Function2 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind is ignored here; target must be a MainActivity, and a loading view that was never set
     * raises the uninitialized-property error.
     */
    @Override
    public Object invoke() {
        View loading = ((MainActivity) target).loadingView;
        if (loading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loading");
            throw null;
        }
        loading.setVisibility(8);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        try {
            switch (kind) {
                case 1: {
                    Function2 fail = (Function2) target;
                    File file = (File) arg0;
                    // Any answer other than TERMINATE returns Unit, so the caller goes on with the
                    // next file.
                    if (fail.invoke(file, (IOException) arg1) == OnErrorAction.TERMINATE) {
                        throw new FileSystemException(file, null, null);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    char[] delim = (char[]) target;
                    CharSequence s = (CharSequence) arg0;
                    // The search starts at the index in arg1 and is case-sensitive; for "a,b" with
                    // delimiters {','} from 0 it finds 1, returned as Pair(1, 1): the match
                    // position and a length of one character.
                    int i = StringsKt.indexOfAny(s, delim, ((Integer) arg1).intValue(), false);
                    return i < 0 ? null : new Pair(i, 1);
                }
            }
        } catch (Throwable thrown) {
            // The cast is erased, so the original throwable, including FileSystemException,
            // propagates unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
