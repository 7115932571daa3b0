package app.playback;

/**
 * Kinds 0 and 1 currently run identical bodies that only pass the result through.
 */
public final class StartupContinuation extends E2.i_2 implements M2.l_2 {
  public final int kind;

  public StartupContinuation(int arity, C2.d_2 completion, int kind) {
    super(arity, completion);
    this.kind = kind;
  }

  @Override
  public final Object b(Object value) {
    int kind = this.kind;
    C2.d_2 completion = (C2.d_2) value;
    switch (kind) {
      case 0:
        {
          // A new block is created for each call, so this instance is never resumed twice.
          StartupContinuation block = new StartupContinuation(1, completion, 0);
          y2.h_2 unit = y2.h_2.a;
          block.i(unit);
          return unit;
        }
      default:
        {
          StartupContinuation block = new StartupContinuation(1, completion, 1);
          y2.h_2 unit = y2.h_2.a;
          block.i(unit);
          return unit;
        }
    }
  }

  @Override
  public final Object i(Object result) {
    int kind = this.kind;
    y2.h_2 unit = y2.h_2.a;
    switch (kind) {
      case 0:
        o3.l_2.a0(result);
        return unit;
      default:
        o3.l_2.a0(result);
        return unit;
    }
  }
}
