/*
 * Holds two parallel arrays of one fixed length, arguments and their handlers, together with a
 * movable cursor and the execution context.
 */
package unnamed;

public final class ArgumentFrame {
   public final Object[] args;
   public final FrameHandler[] handlers;
   public int index;
   public final ExecutionContext context;

   public ArgumentFrame(int size, ExecutionContext context) {
      this.context = context;
      // Both arrays get the same size, and index starts at zero.
      this.args = new Object[size];
      this.handlers = new FrameHandler[size];
   }
}
