/*
 * Koin module that binds the shopping list repository and presenter contracts to their concrete
 * classes. Because both use factory, each injection gets a new instance.
 */
package com.obletix.ciapp.shoppinglist.dependency

import app.shoppinglist.transform.ShoppingListRepository
import com.obletix.ciapp.shoppinglist.interactor.ShoppingListInteractor
import com.obletix.ciapp.shoppinglist.presenter.ShoppingListPresenter
import app.shoppinglist.presenter.ShoppingListPresenterContract
import org.koin.dsl.module

val shoppingListInjectionModule = module {
    factory<ShoppingListRepository> { ShoppingListInteractor() }
    factory<ShoppingListPresenterContract> { ShoppingListPresenter() }
}
