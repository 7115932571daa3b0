/*
 * Immutable record of device traits, with value equality, hashing and a readable toString over all
 * four fields.
 */
package app.playback;

import java.util.Objects;

public final class YlDeviceSignals {
   public final Long totalMemoryBytes;
   public final int memoryClassMb;
   public final Boolean is64Bit;
   public final int apiLevel;

   public YlDeviceSignals(Long totalMemoryBytes, int memoryClassMb, Boolean is64Bit, int apiLevel) {
      this.totalMemoryBytes = totalMemoryBytes;
      this.memoryClassMb = memoryClassMb;
      this.is64Bit = is64Bit;
      this.apiLevel = apiLevel;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof YlDeviceSignals)) {
            return false;
         }

         YlDeviceSignals signals = (YlDeviceSignals)other;
         // Two instances are equal only if all four fields match; total memory is compared with
         // Objects.equals, so two nulls count as equal.
         if (!Objects.equals(this.totalMemoryBytes, signals.totalMemoryBytes) || this.memoryClassMb != signals.memoryClassMb || !this.is64Bit.equals(signals.is64Bit) || this.apiLevel != signals.apiLevel) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      Long totalMemoryBytes = this.totalMemoryBytes;
      int memoryHash;
      if (totalMemoryBytes == null) {
         memoryHash = 0;
      } else {
         memoryHash = totalMemoryBytes.hashCode();
      }

      // Fields fold in order with factor 31: ((memory*31 + memoryClass)*31 + is64Bit)*31 +
      // apiLevel, where a null memory contributes 0.
      memoryHash *= 31;
      int memoryClassHash = Integer.hashCode(this.memoryClassMb);
      int is64BitHash = this.is64Bit.hashCode();
      int apiLevelHash = Integer.hashCode(this.apiLevel);
      return apiLevelHash + (is64BitHash + (memoryHash + memoryClassHash) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "YlDeviceSignals(totalMemoryBytes=" + this.totalMemoryBytes + ", memoryClassMb=" + this.memoryClassMb + ", is64Bit=" + this.is64Bit + ", apiLevel=" + this.apiLevel + ")";
   }
}
