/*
 * Rebuilds and configures one navigation step: a Controller together with an optional tag, push
 * and pop change handlers, an attached flag and an ordering index. The Bundle constructor first
 * rebuilds the controller through restoreController, which creates the saved class by reflection
 * and copies its saved fields back, and then reads the transaction's own keys. The setters return
 * this so calls can be chained, but each one throws once attachedToRouter is true. assignIndex
 * takes a number from a shared Indexer counter only while the index is unset.
 */
package app.router

import android.os.Bundle
import app.common.Preconditions
import app.router.internal.Indexer
import app.util.Utils
import com.bluelinelabs.conductor.Controller

class RouterTransaction {
    @JvmField
    val controller: Controller
    @JvmField
    var tag: String? = null
    @JvmField
    var pushHandler: ChangeHandler? = null
    @JvmField
    var popHandler: ChangeHandler? = null
    @JvmField
    var attachedToRouter: Boolean = false
    /**
     * -1 means no index has been assigned yet, and assignIndex fills in only that value.
     */
    @JvmField
    var transactionIndex = -1

    /**
     * The controller's override takes priority, so pushHandler is used only when the controller
     * has no override; popChangeHandler below follows the same rule.
     */
    val pushChangeHandler: ChangeHandler?
        get() = controller.overriddenPushHandler ?: pushHandler

    val popChangeHandler: ChangeHandler?
        get() = controller.overriddenPopHandler ?: popHandler

    constructor(bundle: Bundle) {
        // The controller bundle is required: if it is missing, the !! throws NullPointerException
        // before any other key is read.
        controller = restoreController(bundle.getBundle("RouterTransaction.controller.bundle")!!)
        tag = bundle.getString("RouterTransaction.tag")
        pushHandler = ChangeHandler.fromBundle(bundle.getBundle("RouterTransaction.pushControllerChangeHandler"))
        popHandler = ChangeHandler.fromBundle(bundle.getBundle("RouterTransaction.popControllerChangeHandler"))
        attachedToRouter = bundle.getBoolean("RouterTransaction.attachedToRouter")
        // A missing key reads as 0, not -1, so assignIndex will not renumber such a transaction.
        transactionIndex = bundle.getInt("RouterTransaction.transactionIndex")
    }

    constructor(
        controller: Controller,
        tag: String? = null,
        pushHandler: ChangeHandler? = null,
        popHandler: ChangeHandler? = null,
        attachedToRouter: Boolean = false,
        transactionIndex: Int = -1
    ) {
        this.controller = controller
        this.tag = tag
        this.pushHandler = pushHandler
        this.popHandler = popHandler
        this.attachedToRouter = attachedToRouter
        this.transactionIndex = transactionIndex
    }

    fun setTag(tag: String?): RouterTransaction {
        if (attachedToRouter) {
            // The simple name plus the suffix gives "RouterTransactions can not be modified after
            // being added to a Router."; the two handler setters throw the same message.
            throw RuntimeException(Utils.appendSimpleName(RouterTransaction::class.java, StringBuilder(), "s can not be modified after being added to a Router."))
        }
        this.tag = tag
        return this
    }

    fun assignIndex(indexer: Indexer) {
        // An index is given only once, so calling this again, or calling it after a restore that
        // kept the saved index, does not change the value.
        if (transactionIndex == -1) {
            // The shared counter is incremented before it is read, so with count 4 the counter
            // becomes 5 and this transaction gets index 5.
            transactionIndex = ++indexer.count
        }
    }

    fun setPushChangeHandler(handler: ChangeHandler?): RouterTransaction {
        if (attachedToRouter) {
            throw RuntimeException(Utils.appendSimpleName(RouterTransaction::class.java, StringBuilder(), "s can not be modified after being added to a Router."))
        }
        pushHandler = handler
        return this
    }

    fun setPopChangeHandler(handler: ChangeHandler?): RouterTransaction {
        if (attachedToRouter) {
            throw RuntimeException(Utils.appendSimpleName(RouterTransaction::class.java, StringBuilder(), "s can not be modified after being added to a Router."))
        }
        popHandler = handler
        return this
    }

    companion object {

        @JvmStatic
        fun of(controller: Controller): RouterTransaction {
            return RouterTransaction(controller)
        }

        private fun restoreController(bundle: Bundle): Controller {
            var controller: Controller
            val controllerClassName = bundle.getString("Controller.className")
            val cls = Preconditions.classForName(controllerClassName, false)
            val constructors = cls.constructors
            // When this lookup finds a constructor, the controller is built with the args bundle;
            // otherwise the code falls back to the result of Controller.b.
            var bundleConstructor = Controller.a(constructors)

            val args = bundle.getBundle("Controller.args")
            // Gives the args bundle the controller class's loader, so that Parcelable values of
            // that class's types can be unmarshalled.
            args?.classLoader = cls.classLoader

            try {
                if (bundleConstructor != null) {
                    controller = bundleConstructor.newInstance(args) as Controller
                } else {
                    val defaultConstructor = Controller.b(constructors)
                    controller = defaultConstructor.newInstance() as Controller
                    // On the fallback path the args are copied into a_5 after construction,
                    // because the constructor call takes no arguments.
                    args?.let {
                        controller.a_5.putAll(args)
                    }
                }
            } catch (e: Exception) {
                // Any failure while constructing, including a null result from the no-argument
                // lookup, is wrapped together with the class name and the original message.
                throw RuntimeException("An exception occurred while creating a new instance of $controllerClassName. ${e.message}", e)
            }

            val state = bundle.getBundle("Controller.viewState")
            controller.b_3 = state
            controller.b_3?.classLoader = controller.javaClass.classLoader

            controller.m_2 = bundle.getString("Controller.instanceId")
            controller.n_2 = bundle.getString("Controller.target.instanceId")
            controller.z.addAll(bundle.getStringArrayList("Controller.requestedPermissions"))
            controller.t = ChangeHandler.fromBundle(bundle.getBundle("Controller.overriddenPushHandler"))
            controller.u = ChangeHandler.fromBundle(bundle.getBundle("Controller.overriddenPopHandler"))
            controller.o = bundle.getBoolean("Controller.needsAttach")
            // A missing key reads as 0 and selects the first RetainViewMode.
            controller.v = Controller.RetainViewMode.values()[bundle.getInt("Controller.retainViewMode", 0)]
            // The child router list is required; each saved child is rebuilt in its saved order.
            bundle.getParcelableArrayList<Bundle>("Controller.childRouters")!!.forEach { childBundle ->
                val childRouter = ChildRouter()
                childRouter.restoreFrom(childBundle)
                controller.x.add(childRouter)
            }

            controller.c_3 = bundle.getBundle("Controller.savedState")
            controller.c_3?.classLoader = controller.javaClass.classLoader

            // k is called only after every restored field has been assigned.
            controller.k()

            return controller
        }

    }

}
