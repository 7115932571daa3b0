/*
 * Named node with an insertion-ordered attribute map and a mutable child list, forming a tree.
 * childrenNamed filters the direct children by name. Equality and hashing cover the name, the
 * attributes and the whole child subtree.
 */
package app.playback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TreeNode {
   public final String name;
   public final LinkedHashMap attributes;
   /**
    * Starts empty and is filled by callers after construction. Because equals and hashCode include
    * it, adding children changes both results.
    */
   public final List children;

   public TreeNode(String name, LinkedHashMap attributes) {
      ArrayList childList = new ArrayList();
      this.name = name;
      this.attributes = attributes;
      this.children = childList;
   }

   /**
    * Returns a new list of the direct children whose name equals the argument, in child order.
    * Grandchildren are not searched, and no match gives an empty list. Every child must be a
    * TreeNode or the cast fails.
    */
   public final ArrayList childrenNamed(String name) {
      ArrayList matches = new ArrayList();
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         if (Intrinsics.areEqual(((TreeNode)element).name, name)) {
            matches.add(element);
         }
      }

      return matches;
   }

   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof TreeNode) {
            TreeNode node = (TreeNode)other;
            // Comparing children goes through List.equals into each child's equals, so two trees
            // are equal only when their whole structures match.
            if (Intrinsics.areEqual(this.name, node.name) && Intrinsics.areEqual(this.attributes, node.attributes) && Intrinsics.areEqual(this.children, node.children)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final int hashCode() {
      // Hashing also recurses through the children, so its cost grows with the size of the tree.
      return this.children.hashCode() + (this.attributes.hashCode() + this.name.hashCode() * 31) * 31;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("Node(name=");
      builder.append(this.name);
      builder.append(", attributes=");
      builder.append(this.attributes);
      builder.append(", children=");
      builder.append(this.children);
      builder.append(")");
      return builder.toString();
   }
}
