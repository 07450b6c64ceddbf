/*
 * Holds an ordered list of Point2D values and presents them as a ShapeCollection with exactly one
 * ElementList shape. Each constructor copies the given points into a fresh ArrayList, though the
 * points themselves are shared, and equality compares them position by position.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.Collection;

public class ItemList implements ShapeCollection {
  /**
   * Public and mutable, so callers can change the points directly.
   */
  public ArrayList<Point2D> items;

  public static ItemList of(Point2D... items) {
    return new ItemList(items);
  }

  public ItemList() {
    this.items = new ArrayList<>();
  }

  public ItemList(Point2D... points) {
    this.items = new ArrayList<>(points.length);
    for (Point2D point : points) {
      this.items.add(point);
    }
  }

  public ItemList(Collection<? extends Point2D> points) {
    ArrayList<Point2D> list;
    this.items = list = new ArrayList<>(points.size());
    list.addAll(points);
  }

  public Point2D getItem(int index) {
    return this.items.get(index);
  }

  public int size() {
    return this.items.size();
  }

  /**
   * Always returns one shape, even when the list is empty.
   */
  public Collection<ElementList> getShapes() {
    ArrayList<ElementList> shapes = new ArrayList<>(1);
    shapes.add(new ElementList(this.items));
    return shapes;
  }

  /**
   * True exactly when the list holds no points.
   */
  public boolean isSatisfied() {
    return this.items.size() == 0;
  }

  @Override
  public boolean equals(Object other) {
    if(this == other) {
      return true;
    } else if(!(other instanceof ItemList)) {
      return false;
    } else {
      ItemList otherList;
      if(this.size() != (otherList = (ItemList)other).size()) {
        return false;
      } else {
        int index = 0;

        // Order matters: the same points in a different order are not equal.
        for(int count = this.size(); index < count; ++index) {
          if(!this.getItem(index).equals(otherList.getItem(index))) {
            return false;
          }
        }

        return true;
      }
    }
  }

  @Override
  @Deprecated
  public ItemList clone() {
    // Shallow copy holding the same Point2D instances; the Collection constructor then copies this
    // list once more.
    ArrayList<Point2D> copy = new ArrayList<>(this.items.size());
    for (Point2D point : this.items) {
      copy.add(point);
    }

    return new ItemList(copy);
  }
}
