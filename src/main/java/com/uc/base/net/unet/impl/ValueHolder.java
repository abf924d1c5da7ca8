/*
 * Resolves a configuration value by precedence and pushes changes to a setter. resolveValue starts
 * from the supplier default. It returns that default unchanged when validityCheck fails. Otherwise
 * it prefers the override for the current release stage, then a non-null resolver result for the
 * key, applying caster where one is set. refresh chains resolveValue into update. update drops
 * null or unchanged values and schedules the setter through UnetManager.runWhenReady. The
 * configuration methods return this so calls can be chained.
 */
package com.uc.base.net.unet.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于实现属性替换策略的类
 * ValueHolder 实现类似链式调用的结构来根据特定条件来获取有效值
 * @param <T>
 */
public class ValueHolder<T> {

	@FunctionalInterface
	public interface ValueSupplier<T> {
		T getValue();
	}
	
	public static enum ReleaseStage {
		RELEASE,
		TEST,
		PRE_RELEASE,
	}
	
	@FunctionalInterface
	public interface Condition {
		boolean isValid();
	}
	
	@FunctionalInterface
	public interface EnvironmentProvider {
		ReleaseStage getStage();
	}
	
	@FunctionalInterface
	public interface Caster<T> {
		T cast(T t);
	}
	
	@FunctionalInterface
	public interface Resolver<T> {
		T resolve(String key, T t);
	}
	
	@FunctionalInterface
	public interface Setter<T> {
		void set(T t);
	}
	
	protected Setter<T> setter; // 将值设置到目标位置的setter
	protected String key; // key，用于从外部Resolver中获取值
	protected T lastValue;
	protected EnvironmentProvider environmentProvider; // 获取当前环境的Provider
	protected Condition validityCheck; // 判断有效性的条件
	protected Caster<T> caster; // 最终转换类型
	protected ValueSupplier<T> supplier; // 获取默认值
	/**
	 * Holds one supplier per release stage. Putting the same stage again replaces the earlier
	 * supplier.
	 */
	protected Map<ReleaseStage, ValueSupplier<T>> overrides = new HashMap<>(); // 值覆盖的规则
	protected Resolver<T> resolver;
	
	private static Object wrapValue(Object value) {
		return value;
	}
	
	private static Object wrapOverride(Object value) {
		return value;
	}

	// 得到应用值，提供给外部发起直接同步
	public T resolveValue() {
		T value = null;
		if (supplier != null) {
			value = supplier.getValue(); //获取默认值
		}

		if (validityCheck != null && !validityCheck.isValid()) {
			//如果值无效则返回
			return value;
		}
		
		// environmentProvider must be set by the time this line is reached, or getStage throws
		// NullPointerException.
		ReleaseStage stage = environmentProvider.getStage();
		ValueSupplier<T> v = overrides.get(stage);
		if (v != null) { //如果进行了替换
			if (caster == null) { // 如果 caster 是 null ，表示无需类型转换
				return v.getValue();
			}
			return caster.cast(v.getValue());
		}

		String key = getKey(); //获取当前属性的 key
		T resolveResultRaw = null;
		if (resolver != null) { 
			// The resolver receives the key and the supplier default. A null result keeps the
			// default.
			resolveResultRaw = resolver.resolve(key, value);
		}
		if (resolveResultRaw != null) { //如果提供了规则进行访问获取
			value = resolveResultRaw;
		}
		
		if (caster == null) {
			return value;
		}
		
		// A null value skips the caster, so the caster never sees null on this path.
		return value == null? null: caster.cast(value);
	}
	
	public String getKey() {
		return this.key;
	}
	
	private void applyValue(Object value) {
		setter.set((T)value);
	}
	
	/**
	 * Compares with lastValue using equals, so repeating the same value does not schedule again.
	 * setter must be set before the scheduled applyValue runs.
	 */
	public void update(T value) {
		if (value == null) { // 不接受 null Value
			return;
		}
		
		if (value.equals(lastValue)) {
			return;
		}
		
		lastValue = value;
		
		UnetManager.getInstance().runWhenReady(
				() -> applyValue(value));
	}
	
	// 更新到最新值
	public void refresh() {
		update(resolveValue());
	}
	
	public ValueHolder<T> setCaster(Caster<T> caster) {
		this.caster = caster;
		return this;
	}

	public ValueHolder<T> setSupplier(ValueSupplier<T> supplier) {
		this.supplier = supplier;
		return this;
	}
	
	public ValueHolder<T> setConstantValue(T v) {
		// Captures v once, so the supplier returns that same value on every resolution.
		this.supplier = () -> (T)wrapValue(v);
		return this;
	}
	
	public ValueHolder<T> setEnvironmentProvider(EnvironmentProvider provider) {
		this.environmentProvider = provider;
		return this;
	}
	
	public ValueHolder<T> putOverride(ReleaseStage stage, ValueSupplier<T> supplier) {
		overrides.put(stage, supplier);
		return this;
	}
	
	public ValueHolder<T> putOverrideValue(ReleaseStage stage, T value) {
		overrides.put(stage, () -> (T)wrapOverride(value));
		return this;
	}
	
	public ValueHolder<T> setSetter(Setter<T> setter) {
		this.setter = setter;
		return this;
	}

	public ValueHolder<T> setKey(String key) {
		this.key = key;
		return this;
	}
}
