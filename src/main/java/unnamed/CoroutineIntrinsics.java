package unnamed;

public abstract class CoroutineIntrinsics {
   // Answered by a block that has suspended instead of returning a value.
   public static final Object COROUTINE_SUSPENDED = new Object();
}
