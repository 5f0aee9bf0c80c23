/*
 * An entry is built with only a class name and creates its element lazily, by reflection, on the
 * first getConfigElement. doValidation asks that element to check itself and stores both the error
 * list and a state derived from it, which BaseAction.checkDependencies reads for the entries a tab
 * depends on. The element and the validation results are mutable per entry, while the name and
 * dependency list are fixed.
 */
package ch.dunes.vso.configuration.web.commons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One tab of the configuration: its name, its element (created from the element class name), the
 * names of the entries it depends on, and the state of its last validation.
 */
public class ConfigurationEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int STATE_NOT_VALIDATED = 0;

    public static final int STATE_VALID = 1;

    public static final int STATE_FAILED = -2;

    private final String name;

    private String elementClassName;

    private Object configElement;

    /**
     * Comes from Arrays.asList over the varargs, so it has a fixed size: items can be read or set
     * but not added or removed.
     */
    private final List<String> dependencies;

    private int finalState = STATE_NOT_VALIDATED;

    private List<ValidationElement> validationErrors = new ArrayList<ValidationElement>();

    public ConfigurationEntry(String name, String elementClassName, String... dependencies)
    {
        this.name = name;
        this.elementClassName = elementClassName;
        this.dependencies = Arrays.asList(dependencies);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The element, created from the element class name and loaded from its file on first use.
     */
    public synchronized Object getConfigElement()
    {
        if (configElement == null)
        {
            try
            {
                // Loaded through this class's own class loader and built with the public
                // no-argument constructor; a BaseConfig is loaded from its file before it is kept.
                Object element = Class.forName(elementClassName, true, getClass().getClassLoader()).newInstance();
                if (element instanceof BaseConfig)
                {
                    ((BaseConfig) element).ensureLoaded();
                }
                configElement = element;
            } catch (Exception e)
            {
                // configElement stays null on failure, so the next call tries to create the
                // element again.
                throw new IllegalStateException("Cannot create the " + name + " configuration: " + e.getMessage(), e);
            }
        }
        return configElement;
    }

    public synchronized void setConfigElement(Object configElement)
    {
        this.configElement = configElement;
    }

    public void setElementClassName(String elementClassName)
    {
        // Takes effect only while no element exists, because getConfigElement creates one only
        // when the field is null.
        this.elementClassName = elementClassName;
    }

    public List<String> getDependencies()
    {
        return dependencies;
    }

    /**
     * Validates the element and records the outcome: STATE_FAILED when any error was found, or
     * when the element could not be created.
     */
    public void doValidation()
    {
        List<ValidationElement> errors;
        try
        {
            Object element = getConfigElement();
            errors = element instanceof BaseConfig ? ((BaseConfig) element).validateConfiguration(this)
                    : new ArrayList<ValidationElement>();
        } catch (RuntimeException e)
        {
            // Also catches the IllegalStateException from a failed creation and turns it into one
            // error, so the state becomes STATE_FAILED.
            errors = new ArrayList<ValidationElement>();
            errors.add(ValidationElement.error(e.getMessage()));
        }
        validationErrors = errors;
        // Starts as valid, and any error item makes it failed. Items that are not errors leave it
        // valid, and an empty list gives STATE_VALID.
        finalState = STATE_VALID;
        for (ValidationElement ve : errors)
        {
            if (ve.isError())
            {
                finalState = STATE_FAILED;
            }
        }
    }

    public int getFinalState()
    {
        return finalState;
    }

    public List<ValidationElement> getValidationErrors()
    {
        return validationErrors;
    }
}
