package androidx.databinding

/** The component interface the data-binding runtime names; this app's layouts need no adapters. */
interface DataBindingComponent
