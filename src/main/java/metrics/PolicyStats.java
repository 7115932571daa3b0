package metrics;

/**
 * Stats gathered while a decoder policy is applied (PolicyContext.stats). Nothing reads them yet,
 * so the class holds no members.
 */
public final class PolicyStats {
}
