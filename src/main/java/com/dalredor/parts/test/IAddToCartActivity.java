package com.dalredor.parts.test;

/**
 * Screens that show the cart count in their menu. Called after an item is added to or removed
 * from the cart, with the new number of items.
 */
public interface IAddToCartActivity {
    void updateItemCount(int count);
}
