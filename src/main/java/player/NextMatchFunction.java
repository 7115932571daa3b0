package player;

import kotlin.jvm.functions.Function1;

import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class NextMatchFunction extends FunctionReferenceImpl implements Function1 {

    public static final NextMatchFunction INSTANCE = new NextMatchFunction(1, MatchResult.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    @Override
    public final Object invoke(Object obj) {
        MatchResult matchResult = (MatchResult) obj;
        // The input string is kept with the matcher so the next search can run on the same text.
        Intrinsics.checkNotNullParameter(matchResult, "p0");
        String input = matchResult.input;
        Matcher matcher = matchResult.matcher;
        // an empty match advances by one so the search cannot repeat forever
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        // Past the end of input no further match can begin, so iteration stops here.
        if (end > input.length()) {
            return null;
        }
        // A new matcher is used so the earlier MatchResult still reports its own match.
        Matcher matcher2 = matcher.pattern().matcher(input);
        Intrinsics.checkNotNullExpressionValue(matcher2, "matcher(...)");
        if (matcher2.find(end)) {
            return new MatchResult(matcher2, input);
        }
        return null;
    }

    public NextMatchFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
