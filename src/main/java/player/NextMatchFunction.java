/*
 * Wraps MatchResult.next() as a single shared one-argument function object. invoke casts its
 * argument to MatchResult, rejects null under the parameter name p0, and returns the following
 * match, or null once no match remains.
 */
package player;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The function reference MatchResult::next (kotlin.text.Regex.findAll's step from one match to the
 * next).
 */
public final class NextMatchFunction extends FunctionReferenceImpl implements Function1 {

    /**
     * The arguments give arity 1, the owning class, the member name and its JVM signature, which
     * the reference base class reports.
     */
    public static final NextMatchFunction INSTANCE = new NextMatchFunction(1, MatchResult.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    @Override
    public final Object invoke(Object obj) {
        MatchResult matchResult = (MatchResult) obj;
        Intrinsics.checkNotNullParameter(matchResult, "p0");
        return matchResult.next();
    }

    public NextMatchFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
